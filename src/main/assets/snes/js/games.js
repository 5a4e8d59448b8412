// The game list page: each row or box calls selectGame(id) or purchase(); the app's header calls
// toggleCart(); the letter bar scrolls to the first game of a letter.
function post(message) {
    if (window.appInterface) {
        window.appInterface.postMessage(message);
    }
}

function selectGame(gameId) {
    post('SelectGame|' + gameId);
}

function purchase() {
    post('Purchase');
}

// Each thumbnail's id is "<gameId>-<sheetId>-<scale>"; the cart class of its sheet and scale is
// switched on or off (list rows also shift the cart down).
function toggleCart() {
    var sheets = document.querySelectorAll('.sheet');
    for (var i = 0; i < sheets.length; i++) {
        var parts = sheets[i].id.split('-');
        sheets[i].classList.toggle('cart' + parts[1] + '-' + parts[2] + 'x');
        if (sheets[i].classList.contains('list-game')) {
            sheets[i].classList.toggle('cart-shift');
        }
    }
}

var currentLetter = '';

function showLetter(target) {
    if (!target || target.parentNode !== alphaBar || target.textContent === currentLetter) {
        return;
    }
    currentLetter = target.textContent;
    var anchor = document.getElementById((currentLetter === '#' ? '0' : currentLetter.toLowerCase()) + 'Link');
    var letter = document.getElementById('letter');
    letter.textContent = currentLetter;
    letter.style.display = 'block';
    if (anchor) {
        window.scrollTo(0, parseInt(anchor.getAttribute('name'), 10));
    }
    post('Haptic');
}

function hideLetter() {
    currentLetter = '';
    document.getElementById('letter').style.display = 'none';
}

var alphaBar = document.getElementById('alpha');
if (alphaBar) {
    alphaBar.addEventListener('touchstart', function (e) { e.preventDefault(); showLetter(e.target); });
    alphaBar.addEventListener('touchmove', function (e) {
        e.preventDefault();
        var touch = e.touches[0];
        showLetter(document.elementFromPoint(touch.clientX, touch.clientY));
    });
    alphaBar.addEventListener('touchend', hideLetter);
    alphaBar.addEventListener('mousedown', function (e) { showLetter(e.target); });
    alphaBar.addEventListener('mouseup', hideLetter);
}
